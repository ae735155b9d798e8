/*
 * Home helper data that nests a tip card and an order card. The order card is made of a header, an
 * AssistantContent block, a Function list and an orders entry carrying a Badge. The nested classes
 * are Serializable, which Java serialization of a HelperInfo needs because they are reachable from
 * its fields. DataChangeItem is not Serializable, so its flag is not written and reads back as
 * true after deserialization.
 */
package com.zentaFen.feature.home.bean;

import com.zentaFen.feature.customservice.repository.bean.Badge;

import java.io.Serializable;
import java.util.List;

public class HelperInfo extends DataChangeItem implements Serializable {

    public static class TipInfo implements Serializable {
        public String title;
        public String subtitle;
        public String image;
        public String link;
    }

    public static class Orders implements Serializable {
        public String image;
        public String link;
        public Badge badge;
    }

    public static class Head implements Serializable {
        public String title;
        public String image;
        public String subtitle;
        public String link;
    }

    public static class OrderInfo implements Serializable {
        public Head head;
        public AssistantContent content;
        public List<Function> function;
        public Orders orders;
    }

    public List list;
    public TipInfo tipInfo;
    public OrderInfo orderInfo;
    public String orderId;
}
