/*
 * A subsidiary's id and name together with its list of Departments.
 */
package cn.quatevia.object;

import java.util.ArrayList;

public class Subsidiaries {
    public String id;
    public String name;
    public ArrayList<Departments> departments;
}
