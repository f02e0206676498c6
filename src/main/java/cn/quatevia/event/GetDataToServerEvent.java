package cn.quatevia.event;

public class GetDataToServerEvent {
    /**
     * The default 0 is always replaced by the constructor argument.
     */
    public int index = 0;
    public GetDataToServerEvent(int index){
            this.index = index;
    }
}
