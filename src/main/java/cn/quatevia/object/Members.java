/*
 * Groups an id, tag and avatar with a list of Datas entries for one department.
 */
package cn.quatevia.object;

import java.util.ArrayList;

/**
 * 部门及部门成员
 */
public class Members {
   public String id;
   public String tag;
   public ArrayList<Datas> datas;
   public String avatar;


}
