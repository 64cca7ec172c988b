/*
 * Quick-settings tile that opens EatMemoryActivity when tapped, keeping the tile shown as inactive
 * both when added and after each tap.
 */
package com.telvevo.app.services;

import android.content.Intent;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.telvevo.app.activities.EatMemoryActivity;

/**
 * 通知栏快捷入口
 */
public class EatMemoryService extends TileService {
  @Override
  public void onClick() {
    super.onClick();
    getQsTile().setState(Tile.STATE_INACTIVE);
    final Intent intent = new Intent(this, EatMemoryActivity.class);
    // Needed because the activity is started from a service context, not from an activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  @Override
  public void onTileAdded() {
    super.onTileAdded();
    getQsTile().setState(Tile.STATE_INACTIVE);
  }
}
