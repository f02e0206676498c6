package cn.quatevia.phone;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 类描述：短信观察者<br>
 *
 */
public class SMSObserver extends ContentObserver {

    public static final String TAG = "SMSObserver";

    /**
     * %s is filled with MAX_ID, so only rows with a larger id and type 1 are read.
     */
    public static final String SELECTION = "_id > %s and (type = 1)";

    public static final String[] PROJECTION = new String[] {
            "_id",
            "type",
            "address",
            "body",
            "date",
            "thread_id",
            "read",
            "protocol"
    };

    /**
     * These indexes follow the order of PROJECTION, and both must change together.
     */
    private static final int COLUMN_INDEX_ID = 0;
    private static final int COLUMN_INDEX_TYPE = 1;
    private static final int COLUMN_INDEX_PHONE = 2;
    private static final int COLUMN_INDEX_BODY = 3;
    private static final int COLUMN_INDEX_PROTOCOL = 7;

    /**
     * The row counter is checked after each row, so at most five rows are read per change (i from
     * 0 to 4).
     */
    private static final int MAX_NUMS = 3;

    /**
     * Static, so it is shared by all instances and kept for the process lifetime. It starts at 0,
     * so the first change scans from the newest inbox row.
     */
    private static int MAX_ID = 0;

    private ContentResolver mResolver;
    private Handler mHandler;

    public SMSObserver(ContentResolver resolver, Handler handler) {
        super(handler);

        this.mResolver = resolver;
        this.mHandler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        Log.i(TAG, "onChange : " + selfChange + "; " + MAX_ID + "; " + SELECTION);
        super.onChange(selfChange);

        // Newest first, so the first row that qualifies is the latest message.
        Cursor cursor = mResolver.query(
                SMS.CONTENT_URI,
                PROJECTION,
                String.format(SELECTION, MAX_ID),
                null,
                "date desc"
        );

        if (cursor != null) {
            try {
                int i = 0;
                boolean hasSend = false;
                while (cursor.moveToNext()) {
                    int _id = cursor.getInt(COLUMN_INDEX_ID);
                    int type = cursor.getInt(COLUMN_INDEX_TYPE);
                    String phone = cursor.getString(COLUMN_INDEX_PHONE);
                    String body = cursor.getString(COLUMN_INDEX_BODY);
                    int protocol = cursor.getInt(COLUMN_INDEX_PROTOCOL);

                    // After one message has been sent, the next row's id becomes MAX_ID and the
                    // scan stops. For example, if id 12 was sent and 11 follows, MAX_ID becomes
                    // 11.
                    if (hasSend) {
                        MAX_ID = _id; // 最大的ID
                        return;
                    }

                    // At most one message is forwarded per change, and only with protocol 0 and a
                    // non-null body. Other rows only raise MAX_ID.
                    if (protocol == 0 && body != null) {
                        hasSend = true;

                        MessageItem item = new MessageItem();

                        item.setId(_id);
                        item.setType(type);
                        item.setPhone(phone);
                        item.setBody(body);
                        item.setProtocol(protocol);

                        Message msg = new Message();
                        msg.obj = item;
                        mHandler.sendMessage(msg);
                    } else if (_id > MAX_ID) {
                        MAX_ID = _id;
                    }

                    if (i > MAX_NUMS) {
                        return;
                    }
                    i++;
                }
            } finally {
                cursor.close();
            }
        }
    }

}
