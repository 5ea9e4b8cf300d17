/*
 * Models an FAQ page: Page is the page's own article, Children holds its first-level articles and
 * Deep holds deeper articles that point to their parent through ParentId. Callers take the first
 * level from getPageArticleList, then call getSubarticleList with one of those articles to get its
 * children.
 */
package ru.torletor.lentochka.api.body;

import java.io.Serializable;
import java.util.ArrayList;

public class Faq implements Serializable {
    public PageArticle Page;
    public Children Children;
    public Deep Deep;

    public ArrayList<PageArticle> getPageArticleList() {
        if (Children != null && !Children.PageArticleList.isEmpty()) {
            return Children.PageArticleList;
        }
        // A missing or empty Children gives a fresh empty list rather than null.
        return new ArrayList<>();
    }

    public ArrayList<PageArticle> getSubarticleList(PageArticle mainArticle) {
        ArrayList<PageArticle> subarticleList = new ArrayList<>();

        if (Deep != null && !Deep.PageArticleList.isEmpty()) {
            for (PageArticle pageArticle : Deep.PageArticleList) {
                // Keeps the Deep articles whose ParentId string equals the main article's Id, in
                // Deep's order.
                if (pageArticle.ParentId.equals(mainArticle.Id)) {
                    subarticleList.add(pageArticle);
                }
            }
        }
        return subarticleList;
    }

    public static class PageArticle implements Serializable {
        public String Title;
        public String Body;
        public String Id;
        public String Enabled;
        public String ParentId;
        public String ShortDescription;
        public String BodyMobile;
    }

    public class Children implements Serializable {
        public ArrayList<PageArticle> PageArticleList = new ArrayList<>();
    }

    public class Deep implements Serializable {
        public ArrayList<PageArticle> PageArticleList = new ArrayList<>();
    }
}
