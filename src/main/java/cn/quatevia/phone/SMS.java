package cn.quatevia.phone;

import android.net.Uri;

/**
 * The system SMS provider.
 */
public class SMS {
    public static final Uri CONTENT_URI = Uri.parse("content://sms");
}
