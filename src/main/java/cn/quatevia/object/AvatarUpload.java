/*
 * Result of an avatar upload: the stored file's relative path, the file server and the return
 * code.
 */
package cn.quatevia.object;

public class AvatarUpload{
	/**
	 * 相对路径
	 */
    public String relativePath;
    /**
     * 服务器
     */
    public String fileServer;
    /**
     * 返回码 具体code可查看api说明文档
     */
    public String returnCode;
}
