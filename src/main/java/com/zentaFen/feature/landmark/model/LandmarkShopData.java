/*
 * Holds a landmark's shops, optionally grouped by dealer, and counts them either as a flat list or
 * through the selected dealers. A dealer clone stays linked to its source, so selecting the copy
 * also selects the original. Dealers sort by score, then by shop count, and ScoreUI turns a score
 * into a comment, text size and color.
 */
package com.zentaFen.feature.landmark.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zentaFen.R;
import com.calneno.common.util.Utils;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;

public class LandmarkShopData implements Serializable {

	List<LandmarkChooseDataCarShopInfo> shopList;
	/**
	 * Java serialization skips transient fields, so only shopList survives it.
	 */
	public transient List<Dealer> dealers;
	transient boolean hasLoadShopData;

	public transient LandmarkFilterArg filterArg;


	public int getShopCount(boolean isDealerList) {
		// In dealer mode only selected dealers count: with dealers of 3 and 5 shops and only the
		// second selected, the result is 5.
		if (isDealerList) {
			if (dealers == null || dealers.isEmpty()) {
				return 0;
			}
			int result = 0;
			for (int i = 0; i < dealers.size(); i++) {
				Dealer dealer = dealers.get(i);
				if (dealer.isSelected() && dealer.shopList != null) {
					result += dealer.shopList.size();
				}
			}
			return result;
		}
		return shopList == null ? 0 : shopList.size();
	}

	public boolean shouldFilterByDealer() {
		if (dealers == null || dealers.isEmpty()) {
			return false;
		}
		for (int i = 0; i < dealers.size(); i++) {
			if (dealers.get(i).isSelected()) {
				return true;
			}
		}
		return false;
	}

	public static class Dealer implements Serializable, Cloneable, Comparable<Dealer> {
		public List<String> labels;
		public String id;
		public String en;
		public float score;
		public Boolean isSelectedTemp;
		public List<LandmarkChooseDataCarShopInfo> shopList;
		private boolean isSelected;

		/**
		 * 指向对应的原始数据或克隆数据，未克隆时指向自身
		 */
		public Dealer source = this;

		public ScoreUI createScoreUI(Context context) {
			return new ScoreUI(context, this.score);
		}

		@Override
		public Dealer clone() {
			// Shallow copy, so the clone shares the original's lists; afterwards original and
			// clone point at each other through source.
			Dealer result = null;
			try {
				result = (Dealer) super.clone();
				result.source = this;
				this.source = result;
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return result;
		}

		public boolean isSelected() {
			return isSelected;
		}

		@Override
		public int compareTo(@NonNull Dealer another) {
			// Higher score sorts first. At equal scores, a dealer with shops precedes one without,
			// and a longer shop list precedes a shorter one; 9.2 sorts before 8.8.
			int scoreCompareTo = Float.compare(another.score, this.score);
			if (scoreCompareTo != 0) {
				return scoreCompareTo;
			}
			boolean t1EmptyOrNull = this.shopList == null || this.shopList.isEmpty();
			boolean t2EmptyOrNull = another.shopList == null || another.shopList.isEmpty();
			if (t1EmptyOrNull && t2EmptyOrNull) {
				return 0;
			}
			if (t1EmptyOrNull) {
				return 1;
			}
			if (t2EmptyOrNull) {
				return -1;
			}
			return another.shopList.size() - this.shopList.size();
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null) return false;
			if (getClass() != o.getClass()) return false;

			Dealer dealer = (Dealer) o;

			if (TextUtils.equals(id, dealer.id)) return true;

			return super.equals(o);
		}

		public void setSelected(boolean selected) {
			// Selection follows source links. With A cloned into B, selecting B sets A directly.
			// If A was later cloned into C, A points at C, so selecting B recurses into A and sets
			// C as well.
			this.isSelected = selected;
			if (this.source == this) {
				return;
			}
			if (this.source.source != this) {
				this.source.setSelected(selected);
			} else {
				this.source.isSelected = selected;
			}
		}

		@Override
		public int hashCode() {
			if (!TextUtils.isEmpty(id)) {
				// Dealers with an id hash from it, in line with equals treating equal ids as equal
				// dealers.
				return id.hashCode() * 6 + 6;
			}
			return super.hashCode();
		}
	}

	public static class ScoreUI implements Serializable {

		private final float score;
		private final String comment;
		private final int textSize;
		@ColorInt
		private final int textColor;

		/**
		 * The comments array needs at least six entries, and tiers are checked from the top down.
		 * A score of 8.4 gets the third comment, size 13 and the selector_color_blue_4e7cdd color.
		 * Exactly 6.6 gets the fifth comment and size 12.
		 */
		public ScoreUI(Context context, float score) {
			this.score = score;
			String[] comments = context.getResources().getStringArray(R.array.landmark_score_comment);
			if (score >= 9.5) {
				comment = comments[0];
				textSize = 14;
				textColor = 0xFFFF8625;
			} else if (score >= 9.0) {
				comment = comments[1];
				textSize = 14;
				textColor = 0xFFFF8625;
			} else if (score >= 8) {
				comment = comments[2];
				textSize = 13;
				textColor = ContextCompat.getColor(Utils.getContext(), R.color.selector_color_blue_4e7cdd);
			} else if (score >= 7) {
				comment = comments[3];
				textSize = 13;
				textColor = ContextCompat.getColor(Utils.getContext(), R.color.textColor_33);
			} else if (score >= 6.6) {
				comment = comments[4];
				textSize = 12;
				textColor = ContextCompat.getColor(Utils.getContext(), R.color.textColor_33);
			} else {
				comment = comments[5];
				textSize = 12;
				textColor = ContextCompat.getColor(Utils.getContext(), R.color.textColor_33);
			}
		}

		public float getScore() {
			return score;
		}

		public String getComment() {
			return comment;
		}

		@ColorInt
		public int getTextColor() {
			return textColor;
		}

		public int getTextSize() {
			return textSize;
		}
	}

	public static class DealerComparator implements Comparator<Dealer> {

		@Override
		public int compare(Dealer t1, Dealer t2) {
			// Null dealers sort after all non-null ones; otherwise Dealer.compareTo decides.
			if (t1 == null && t2 == null) {
				return 0;
			}
			if (t1 == null) {
				return 1;
			}
			if (t2 == null) {
				return -1;
			}
			return t1.compareTo(t2);
		}
	}

}
