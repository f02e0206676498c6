package cn.quatevia.event;

/**
 * No payload; DiscoverTabFragment recompares stored activity ids on receipt.
 */
public class LatestActivityNotifyEvent {

}
