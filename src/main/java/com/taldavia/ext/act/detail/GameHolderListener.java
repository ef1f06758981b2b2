/*
 * Contract through which a page is handed the game it should display.
 */
package com.taldavia.ext.act.detail;

import com.taldavia.ext.db.GameHolder;

public interface GameHolderListener {
	public void setGameHolder(GameHolder gameHolder);
}
