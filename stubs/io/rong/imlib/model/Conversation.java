// Stand-in for RongCloud IMLib 4.x (not served here): only the members the app calls.
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {
    public enum ConversationType {
        PRIVATE, GROUP, SYSTEM, PUBLIC_SERVICE, APP_PUBLIC_SERVICE;

        /** Lower-case name, as used in rong:// Uris. */
        public String getName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
