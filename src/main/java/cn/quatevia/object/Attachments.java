package cn.quatevia.object;

/**
 * 附件
 */
public class Attachments {
	/**
	 * 图片id
	 */
    public String id;
    /**
     * 图片url地址 完整url
     */
    public String url;
    /**
     * 类型 2 图片 3为音频 4为视频
     */
    public String type;
}
