/*
 * Holds a red-dot notification payload as a tree of plain beans. The root carries a polling
 * interval, a headline object and a notice list. The notice list splits into per-location message
 * markers and tab-selection markers. The nested classes only store fields behind getters and
 * setters, with no shared state or call order; getNextInterval alone changes a value, replacing
 * small intervals with a default. The @SerializedName annotation shows Gson maps the JSON, so
 * every other key must match its field name exactly. Some getters and setters are named
 * differently from their fields, and those names do not affect the mapping.
 */
package com.zentaFen.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Root of the payload. Every nested class shown here also implements Serializable, which Java
 * serialization of the whole tree needs.
 */
public class RedPointInfo implements Serializable {

	/**
	 * Raw interval as received. Read it through getNextInterval, which substitutes 60 for anything
	 * below 10.
	 */
	private int nextInterval;
	/**
	 * Gson reads this field from the JSON key promotionHeadline rather than headlines. It is
	 * public and has no getter or setter.
	 */
	@SerializedName("promotionHeadline")
	public HeadlinesBean headlines;
	/**
	 * Null when the payload has no noticeList key, so callers must check it before walking into
	 * message or tabSwitch.
	 */
	private NoticeListBean noticeList;
	/**
	 * Primitive int, so an absent key reads as 0.
	 */
	private int userid;

	/**
	 * Treats any interval under 10 as unusable and returns 60 instead. A missing key leaves 0 and
	 * yields 60, 9 yields 60, 10 yields 10 and 300 yields 300. Negative values also fall to 60,
	 * and the stored field itself is left untouched.
	 */
	public int getNextInterval() {
		return nextInterval < 10 ? 60 : nextInterval;
	}

	public NoticeListBean getNoticeList() {
		return noticeList;
	}

	public int getUserid() {
		return userid;
	}

	public void setNextInterval(int nextInterval) {
		this.nextInterval = nextInterval;
	}

	public void setNoticeList(NoticeListBean noticeList) {
		this.noticeList = noticeList;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	/**
	 * Groups the two marker families: message holds per-location dots and bubbles, and tabSwitch
	 * holds tab selection markers. Either may be null.
	 */
	public static class NoticeListBean implements Serializable {
		private MessageBean message;
		/**
		 * Bound from the JSON key tabSwitch, even though its accessors are named getTabSwitchBean
		 * and setTabSwitchBean.
		 */
		private TabSwitchBean tabSwitch;

		public MessageBean getMessage() {
			return message;
		}

		public TabSwitchBean getTabSwitchBean() {
			return tabSwitch;
		}

		public void setMessage(MessageBean messageBean) {
			this.message = messageBean;
		}

		public void setTabSwitchBean(TabSwitchBean tabSwitch) {
			this.tabSwitch = tabSwitch;
		}

		/**
		 * Holds five markers with identical field layouts. Each is a separate class, so a field
		 * added to one has to be added to the other four by hand to keep them alike.
		 */
		public static class MessageBean implements Serializable {
			private AccountTabDotBean accountTabDot;
			/**
			 * Bound from the JSON key chatGroupBubble. Its accessors drop the Group part of the
			 * name (getChatBubble, setChatBubble).
			 */
			private ChatGroupBubbleBean chatGroupBubble;
			private ChatGroupDotBean chatGroupDot;
			/**
			 * The name chatTabDot equals RedPointRecord.CHAT_TAB_DOT, just as chatGroupBubble,
			 * chatGroupDot and accountTabDot equal the other marker constants there.
			 */
			private ChatTabDotBean chatTabDot;
			/**
			 * Bound from the JSON key tabBean; RedPointRecord has no constant with that value.
			 */
			private TabBean tabBean;

			public AccountTabDotBean getAccountTabDot() {
				return accountTabDot;
			}

			public ChatGroupBubbleBean getChatBubble() {
				return chatGroupBubble;
			}

			public ChatGroupDotBean getChatGroupDot() {
				return chatGroupDot;
			}

			public ChatTabDotBean getChatTabDot() {
				return chatTabDot;
			}

			public TabBean getTabBean() {
				return tabBean;
			}

			public void setAccountTabDot(AccountTabDotBean accountTabDotBean) {
				this.accountTabDot = accountTabDotBean;
			}

			public void setChatBubble(ChatGroupBubbleBean chatGroupBubble) {
				this.chatGroupBubble = chatGroupBubble;
			}

			public void setChatGroupDot(ChatGroupDotBean chatGroupDot) {
				this.chatGroupDot = chatGroupDot;
			}

			public void setChatTabDot(ChatTabDotBean chatBean) {
				this.chatTabDot = chatBean;
			}

			public void setTabBean(TabBean tabBean) {
				this.tabBean = tabBean;
			}

			/**
			 * Marker layout shared by all five message beans: string ids (msgId, tabId, uniqueId),
			 * display text and type, plus integer status and value.
			 */
			public static class TabBean implements Serializable {
				private String msgId;
				/**
				 * status and value are primitives, so an absent key reads as 0, indistinguishable
				 * from an explicit 0.
				 */
				private int status;
				private String tabId;
				private String text;
				private String type;
				private String uniqueId;
				private int value;

				public String getMsgId() {
					return msgId;
				}

				public int getStatus() {
					return status;
				}

				public String getTabId() {
					return tabId;
				}

				public String getText() {
					return text;
				}

				public String getType() {
					return type;
				}

				public String getUniqueId() {
					return uniqueId;
				}

				public int getValue() {
					return value;
				}

				public void setMsgId(String msgId) {
					this.msgId = msgId;
				}

				public void setStatus(int status) {
					this.status = status;
				}

				public void setTabId(String tabId) {
					this.tabId = tabId;
				}

				public void setText(String text) {
					this.text = text;
				}

				public void setType(String type) {
					this.type = type;
				}

				public void setUniqueId(String uniqueId) {
					this.uniqueId = uniqueId;
				}

				public void setValue(int value) {
					this.value = value;
				}
			}

			/**
			 * Same seven fields as TabBean, bound under chatTabDot.
			 */
			public static class ChatTabDotBean implements Serializable {
				private String msgId;
				private int status;
				private String tabId;
				private String text;
				private String type;
				private String uniqueId;
				private int value;

				public String getMsgId() {
					return msgId;
				}

				public int getStatus() {
					return status;
				}

				public String getTabId() {
					return tabId;
				}

				public String getText() {
					return text;
				}

				public String getType() {
					return type;
				}

				public String getUniqueId() {
					return uniqueId;
				}

				public int getValue() {
					return value;
				}

				public void setMsgId(String msgId) {
					this.msgId = msgId;
				}

				public void setStatus(int status) {
					this.status = status;
				}

				public void setTabId(String tabId) {
					this.tabId = tabId;
				}

				public void setText(String text) {
					this.text = text;
				}

				public void setType(String type) {
					this.type = type;
				}

				public void setUniqueId(String uniqueId) {
					this.uniqueId = uniqueId;
				}

				public void setValue(int value) {
					this.value = value;
				}
			}

			/**
			 * Same seven fields as TabBean, bound under chatGroupDot.
			 */
			public static class ChatGroupDotBean implements Serializable {
				private String msgId;
				private int status;
				private String tabId;
				private String text;
				private String type;
				private String uniqueId;
				private int value;

				public String getMsgId() {
					return msgId;
				}

				public int getStatus() {
					return status;
				}

				public String getTabId() {
					return tabId;
				}

				public String getText() {
					return text;
				}

				public String getType() {
					return type;
				}

				public String getUniqueId() {
					return uniqueId;
				}

				public int getValue() {
					return value;
				}

				public void setMsgId(String msgId) {
					this.msgId = msgId;
				}

				public void setStatus(int status) {
					this.status = status;
				}

				public void setTabId(String tabId) {
					this.tabId = tabId;
				}

				public void setText(String text) {
					this.text = text;
				}

				public void setType(String type) {
					this.type = type;
				}

				public void setUniqueId(String uniqueId) {
					this.uniqueId = uniqueId;
				}

				public void setValue(int value) {
					this.value = value;
				}
			}

			/**
			 * Same seven fields as TabBean, bound under chatGroupBubble.
			 */
			public static class ChatGroupBubbleBean implements Serializable {
				private String msgId;
				private int status;
				private String tabId;
				private String text;
				private String type;
				private String uniqueId;
				private int value;

				public String getMsgId() {
					return msgId;
				}

				public int getStatus() {
					return status;
				}

				public String getTabId() {
					return tabId;
				}

				public String getText() {
					return text;
				}

				public String getType() {
					return type;
				}

				public String getUniqueId() {
					return uniqueId;
				}

				public int getValue() {
					return value;
				}

				public void setMsgId(String msgId) {
					this.msgId = msgId;
				}

				public void setStatus(int status) {
					this.status = status;
				}

				public void setTabId(String tabId) {
					this.tabId = tabId;
				}

				public void setText(String text) {
					this.text = text;
				}

				public void setType(String type) {
					this.type = type;
				}

				public void setUniqueId(String uniqueId) {
					this.uniqueId = uniqueId;
				}

				public void setValue(int value) {
					this.value = value;
				}
			}

			/**
			 * Same seven fields as TabBean, bound under accountTabDot.
			 */
			public static class AccountTabDotBean implements Serializable {
				private String msgId;
				private int status;
				private String tabId;
				private String text;
				private String type;
				private String uniqueId;
				private int value;

				public String getMsgId() {
					return msgId;
				}

				public int getStatus() {
					return status;
				}

				public String getTabId() {
					return tabId;
				}

				public String getText() {
					return text;
				}

				public String getType() {
					return type;
				}

				public String getUniqueId() {
					return uniqueId;
				}

				public int getValue() {
					return value;
				}

				public void setMsgId(String msgId) {
					this.msgId = msgId;
				}

				public void setStatus(int status) {
					this.status = status;
				}

				public void setTabId(String tabId) {
					this.tabId = tabId;
				}

				public void setText(String text) {
					this.text = text;
				}

				public void setType(String type) {
					this.type = type;
				}

				public void setUniqueId(String uniqueId) {
					this.uniqueId = uniqueId;
				}

				public void setValue(int value) {
					this.value = value;
				}
			}
		}

		/**
		 * Holds three selection markers, each with only ids and a status. Unlike the message
		 * beans, they carry no text, type or value.
		 */
		public static class TabSwitchBean implements Serializable {
			private ChatDiscoverSelectBean chatDiscoverSelect;
			private ChatGroupSelectBean chatGroupSelect;
			private ChatQuestSelectBean chatQuestSelect;

			public ChatDiscoverSelectBean getChatDiscoverSelect() {
				return chatDiscoverSelect;
			}

			public ChatGroupSelectBean getChatGroupSelect() {
				return chatGroupSelect;
			}

			public ChatQuestSelectBean getChatQuestSelect() {
				return chatQuestSelect;
			}

			public void setChatDiscoverSelect(ChatDiscoverSelectBean chatDiscoverSelect) {
				this.chatDiscoverSelect = chatDiscoverSelect;
			}

			public void setChatGroupSelect(ChatGroupSelectBean chatGroupSelect) {
				this.chatGroupSelect = chatGroupSelect;
			}

			public void setChatQuestSelect(ChatQuestSelectBean chatQuestSelect) {
				this.chatQuestSelect = chatQuestSelect;
			}

			/**
			 * Selection marker with msgId, tabId, uniqueId and status. status is 0 when the key is
			 * absent.
			 */
			public static class ChatDiscoverSelectBean implements Serializable {
				private String msgId;
				private int status;
				private String tabId;
				private String uniqueId;

				public String getMsgId() {
					return msgId;
				}

				public int getStatus() {
					return status;
				}

				public String getTabId() {
					return tabId;
				}

				public String getUniqueId() {
					return uniqueId;
				}

				public void setMsgId(String msgId) {
					this.msgId = msgId;
				}

				public void setStatus(int status) {
					this.status = status;
				}

				public void setTabId(String tabId) {
					this.tabId = tabId;
				}

				public void setUniqueId(String uniqueId) {
					this.uniqueId = uniqueId;
				}
			}

			/**
			 * Same four fields as ChatDiscoverSelectBean, bound under chatGroupSelect.
			 */
			public static class ChatGroupSelectBean implements Serializable {
				private String msgId;
				private int status;
				private String tabId;
				private String uniqueId;

				public String getMsgId() {
					return msgId;
				}

				public int getStatus() {
					return status;
				}

				public String getTabId() {
					return tabId;
				}

				public String getUniqueId() {
					return uniqueId;
				}

				public void setMsgId(String msgId) {
					this.msgId = msgId;
				}

				public void setStatus(int status) {
					this.status = status;
				}

				public void setTabId(String tabId) {
					this.tabId = tabId;
				}

				public void setUniqueId(String uniqueId) {
					this.uniqueId = uniqueId;
				}
			}

			/**
			 * Same four fields as ChatDiscoverSelectBean, bound under chatQuestSelect.
			 */
			public static class ChatQuestSelectBean implements Serializable {
				private String msgId;
				private int status;
				private String tabId;
				private String uniqueId;

				public String getMsgId() {
					return msgId;
				}

				public int getStatus() {
					return status;
				}

				public String getTabId() {
					return tabId;
				}

				public String getUniqueId() {
					return uniqueId;
				}

				public void setMsgId(String msgId) {
					this.msgId = msgId;
				}

				public void setStatus(int status) {
					this.status = status;
				}

				public void setTabId(String tabId) {
					this.tabId = tabId;
				}

				public void setUniqueId(String uniqueId) {
					this.uniqueId = uniqueId;
				}
			}

		}
	}
}
