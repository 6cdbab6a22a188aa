package com.torbedor.iReader.read.ui.bookEnd;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The books recommended at a book's end, as the server gives them (a section of books and where to get more). */
public class ReadEndListData {

    /** The second line of a book: its word count (a) and its extra text (b). */
    public static class Ext {
        public String a;
        public String b;
    }

    public static class SectionBook {
        public String id;
        public String name;
        public String desc;
        public String pic;
        public String url;
        public float bookRating;
        public String categoryNew;
        /** 1 when the book is finished. */
        public int completeState;
        public Ext ext;
        public List<String> hubRecReason = new ArrayList<>();

        public String getCompleteState() {
            return completeState == 1 ? "\u5b8c\u7ed3" : "\u8fde\u8f7d";
        }

        public int getHubRecReasonSize() {
            return hubRecReason == null ? 0 : hubRecReason.size();
        }

        static SectionBook parse(JSONObject o) {
            SectionBook b = new SectionBook();
            b.id = o.optString("id");
            b.name = o.optString("name");
            b.desc = o.optString("desc");
            b.pic = o.optString("pic");
            b.url = o.optString("url");
            b.bookRating = (float) o.optDouble("bookRating", 0);
            b.categoryNew = o.optString("categoryNew");
            b.completeState = o.optInt("completeState");
            JSONObject ext = o.optJSONObject("ext");
            if (ext != null) {
                b.ext = new Ext();
                b.ext.a = ext.optString("a");
                b.ext.b = ext.optString("b");
            }
            JSONArray reasons = o.optJSONArray("hubRecReason");
            for (int i = 0; reasons != null && i < reasons.length(); i++) {
                b.hubRecReason.add(reasons.optString(i));
            }
            return b;
        }
    }

    /** One section: its books, the request id and recommendation info of the server. */
    public static class Section {
        public String requestId;
        public String recInfo;
        public List<SectionBook> books = new ArrayList<>();
    }

    public static class SectionModule {
        public Section section;
        /** Where the next books come from. */
        public String exchangeUrl;

        public boolean hasValidData() {
            return section != null && section.books != null && !section.books.isEmpty();
        }

        /** Parses the reply's body: {"section":{"requestId","recInfo","books":[...]},"exchangeUrl"}. */
        public static SectionModule parse(JSONObject body) {
            SectionModule module = new SectionModule();
            module.exchangeUrl = body.optString("exchangeUrl");
            JSONObject s = body.optJSONObject("section");
            if (s != null) {
                module.section = new Section();
                module.section.requestId = s.optString("requestId");
                module.section.recInfo = s.optString("recInfo");
                JSONArray books = s.optJSONArray("books");
                for (int i = 0; books != null && i < books.length(); i++) {
                    JSONObject o = books.optJSONObject(i);
                    if (o != null) {
                        module.section.books.add(SectionBook.parse(o));
                    }
                }
            }
            return module;
        }
    }
}
