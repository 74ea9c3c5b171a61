/*
 * Declares no methods; LiveUserView only stores an instance of it.
 */
package com.common.app.widget.live;

public interface RankInitListener {

}
