package gdut.bsx.share2;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Share2 library (not served here): shares text through the system share sheet.
 * Built with {@link b_2}; {@link #c()} starts the share.
 */
public class c_2 {

    private final Activity activity;
    private final String contentType;
    private final String text;
    private final String title;

    private c_2(b_2 builder) {
        this.activity = builder.activity;
        this.contentType = builder.contentType;
        this.text = builder.text;
        this.title = builder.title;
    }

    /** Opens the system share sheet with the text. */
    public void c() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(contentType);
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, title);
        activity.startActivity(chooser);
    }

    /** Builder of a share. */
    public static class b_2 {

        private final Activity activity;
        private String contentType = "text/plain";
        private String text;
        private String title;

        public b_2(Activity activity) {
            this.activity = activity;
        }

        /** Content type, e.g. "text/plain". */
        public b_2 l(String contentType) {
            this.contentType = contentType;
            return this;
        }

        /** The text to share. */
        public b_2 p(String text) {
            this.text = text;
            return this;
        }

        /** The title of the share sheet. */
        public b_2 q(String title) {
            this.title = title;
            return this;
        }

        public c_2 j() {
            return new c_2(this);
        }
    }
}
