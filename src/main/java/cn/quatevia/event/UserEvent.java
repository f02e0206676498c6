package cn.quatevia.event;

    public class UserEvent {
        public String token;
        public int witch;
        public String openid;
        /**
         * Token source codes for witch. isMineTab is declared below but is always set by the
         * constructor.
         */
        public static final int WBLOGIN_ACCTOKEN = 0x100;
        public static final int QQLOGIN_ACCTOKEN = 0x101;
        public static final int WXLOGIN_ACCTOKEN = 0x102;

        public UserEvent(int witch, String token, String openid, boolean isMineTab) {
            this.token = token;
            this.witch = witch;
            this.openid = openid;
            this.isMineTab = isMineTab;
        }

        public boolean isMineTab;
    }
