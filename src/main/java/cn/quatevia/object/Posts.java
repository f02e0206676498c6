/*
 * One post with its Poster, text content, attachment list, creation time and id.
 */
package cn.quatevia.object;

import java.util.ArrayList;

public class Posts {
    public Poster poster;
    public String content;
    public ArrayList<Attachments> attachments;
    public String createTime;
    public String id;
}
