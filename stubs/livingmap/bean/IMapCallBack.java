// Stand-in for the livingmap SDK's IMapCallBack: the receiver of the map's MapResult, posted on EventBus to its onMessageEvent.
package livingmap.bean;

public interface IMapCallBack {
    void onMessageEvent(MapResult mapResult);
}
