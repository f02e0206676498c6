/*
 * A post's author: id, nickname, avatar and url, all strings.
 */
package cn.quatevia.object;

public class Poster {
    public String id;
    public String nickname;
    public String avatar;
    public String url;
}
