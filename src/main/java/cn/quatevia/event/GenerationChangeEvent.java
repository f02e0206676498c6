package cn.quatevia.event;

public class GenerationChangeEvent {
    /**
     * Generation number passed through as given; no range check.
     */
    public int mGeneration;
    public GenerationChangeEvent(int generation){
        this.mGeneration = generation;
    }
}
