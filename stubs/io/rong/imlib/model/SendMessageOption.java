// Stand-in for RongCloud's IM SDK (not served here): per-send options.
package io.rong.imlib.model;

public class SendMessageOption {
    private boolean voIPPush;

    public void setVoIPPush(boolean voIPPush) {
        this.voIPPush = voIPPush;
    }

    public boolean isVoIPPush() {
        return voIPPush;
    }
}
