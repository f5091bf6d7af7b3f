/*
 * Event-log payload whose private keyed fields (category, action and lost time) are filled only
 * through setters and read back through their Key names.
 */
package cn.uc.gamesdk.logging.model;

import cn.tornevia.sdk.shell.param.Params;

public class LogContentParams extends Params {
    @Key("event_category")
    private String eventCategory;

    @Key("event_action")
    private String eventAction;

    @Key("lost_time")
    private long lostTime;

    public void setEventCategory(String eventCategory) {
        this.eventCategory = eventCategory;
    }

    public void setEventAction(String eventAction) {
        this.eventAction = eventAction;
    }

    public void setLostTime(long lostTime) {
        this.lostTime = lostTime;
    }
}
