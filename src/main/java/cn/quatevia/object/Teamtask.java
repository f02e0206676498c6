/*
 * Team task reply: a list of Tasks with return code and message.
 */
package cn.quatevia.object;

import java.util.ArrayList;

/**
 * 团队任务列表返回值
 */
public class Teamtask {
  public ArrayList<Tasks> tasks;
  public String returnCode;
  public String returnMsg;
}
