package gdut.bsx.share2;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Share2 library (not served here): shares text through the system share sheet.
 * Built with {@link Builder}; {@link #shareBySystem()} starts the share.
 */
public class Share2 {

    private final Activity activity;
    private final String contentType;
    private final String text;
    private final String title;

    private Share2(Builder builder) {
        this.activity = builder.activity;
        this.contentType = builder.contentType;
        this.text = builder.text;
        this.title = builder.title;
    }

    /** Opens the system share sheet with the text. */
    public void shareBySystem() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(contentType);
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, title);
        activity.startActivity(chooser);
    }

    /** Builder of a share. */
    public static class Builder {

        private final Activity activity;
        private String contentType = "text/plain";
        private String text;
        private String title;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** Content type, e.g. "text/plain". */
        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        /** The text to share. */
        public Builder setTextContent(String text) {
            this.text = text;
            return this;
        }

        /** The title of the share sheet. */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Share2 build() {
            return new Share2(this);
        }
    }
}
