package cn.quatevia.event;

public class RecyclerPushEvent {
    /**
     * Index passed through as given; no bounds check here.
     */
    public int index;
    public RecyclerPushEvent(int index){
        this.index = index;
    }
}
