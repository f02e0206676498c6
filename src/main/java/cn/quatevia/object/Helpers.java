/*
 * Holds one help item's texts, link, data and four integer counters, set either directly on the
 * public fields or all at once through the ten-argument constructor.
 */
package cn.quatevia.object;

public class Helpers {
    public String title;
    public String content;
    public String help_item_per;
    public String time;
    public String toUrl;
    public String data="";
    public int state;
    public int target;
    public int reality;
    public int tips=0;


    public Helpers() {
    }

    /**
     * Arguments are assigned in order to title, content, help_item_per, time, toUrl, data, state,
     * reality, target and tips, so reality comes before target.
     */
    public Helpers(String help_item_title, String help_item_hint,String help_item_per, String help_item_time,String toUrl,String data,int state,int reality,int target,int tips) {
       this.title = help_item_title;
       this.content=help_item_hint;
       this.help_item_per=help_item_per;
       this.time=help_item_time;
       this.toUrl=toUrl;
       this.data=data;
       this.state=state;
       this.reality=reality;
       this.target=target;
       this.tips=tips;
    }
}
