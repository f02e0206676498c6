package cn.quatevia.object;

/**
 * 第三方应用列表返回值
 */
    public class ThirdApps {
        public String icon;//图标地址   	String
        public String name;//应用名称   	String
        public String provider;//服务提供商   	String
        /**
         * This int defaults to 0, which the field note calls nonexistent.
         */
        public int status;//有效状态   	Int  	0:不存在 1：已生效 2：未生效
        public String url;//应用入口地址   	String
}
