/*
 * Holds comments received from the backend, each able to render its creation time for display.
 */
package ru.torletor.lentochka.api.body;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import timber.log.Timber;

/**
 * Класс, хранит массив объектов {@link Comment}, полученных от бэка
 */
public class CommentList implements Serializable {

    /**
     * A fixed serial version id keeps Java's serialization check stable. Changing it makes
     * instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = -6297044264395106757L;

    public ArrayList<Comment> CommentList = new ArrayList<>();

    public static class Comment implements Serializable {
        public final static String serverTimeFormat = "yyyy-MM-dd HH:mm:ss";
        private static final long serialVersionUID = -177992360846890508L;
        /**
         * Shared by every comment; being static, it is not written out when a comment is
         * serialized.
         */
        private final static SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy г.", Locale.getDefault());
        public int Id;
        public String Author;
        /**
         * Дата создания в формате serverTimeFormat
         */
        public String Created;
        public String Text;
        public String UserPic;
        public String RateUp;
        public String RateDown;
        public int ParentId;
        public int SelfCommentRate;
        public int Stars;


        /**
         * Возвращает дату создания комментария, в формате dateFormat
         */
        public String getDate() {
            // Parses Created with a new formatter in the server layout, then reformats it through
            // the shared formatter, both in the default locale. A parse failure is logged and
            // gives an empty string.
            try {
                return dateFormat.format(new SimpleDateFormat(serverTimeFormat, Locale.getDefault()).parse(Created));
            } catch (ParseException e) {
                Timber.e(e);
            }
            return "";
        }

    }

}
