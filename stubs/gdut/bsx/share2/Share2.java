// Stand-in for the Share2 library (not served here): only the members the app calls.
package gdut.bsx.share2;

import android.app.Activity;
import android.content.Intent;

/** Shares text through the system chooser. */
public class Share2 {
    private final Builder b;

    private Share2(Builder b) {
        this.b = b;
    }

    public void shareBySystem() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(b.contentType != null ? b.contentType : "text/plain");
        // Only text goes out: the library can also attach a file Uri, which this stub cannot, and
        // a null type becomes text/plain here.
        send.putExtra(Intent.EXTRA_TEXT, b.textContent);
        b.activity.startActivity(Intent.createChooser(send, b.title));
    }

    public static class Builder {
        private final Activity activity;
        private String contentType;
        private String textContent;
        private String title;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setTextContent(String textContent) {
            this.textContent = textContent;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Share2 build() {
            return new Share2(this);
        }
    }
}
