/*
 * Reply listing Subsidiaries entries with only a return code and no message field.
 */
package cn.quatevia.object;

import java.util.ArrayList;

/**
 * 获取所有团队信息
 */
public class Subsidiary_list {

    public String returnCode;
    public ArrayList<Subsidiaries> subsidiaries;
}
