/*
 * Performs one UI action chosen by kind: 0 starts the Intent payload as an activity from the
 * DataService, 1 shows a long toast on the GpsPlayer's context, 2 a short toast on the GpsService,
 * and any other kind a short toast on the ProviderService. Target and payload must match the kind
 * or the casts throw ClassCastException.
 */
package com.cyratia.service;

import android.content.Intent;
import android.widget.Toast;

final class UiRunnable implements Runnable
{
  public final int    kind;
  final Object        target;
  final Object        payload;

  public UiRunnable ( Object target, Object payload, int kind )
  {
    this.kind = kind;
    this.target = target;
    this.payload = payload;
  }

  @Override
  public void run()
  {
    switch( kind )
    {
      case 0:
        ((DataService)target).startActivity( (Intent)payload );
        break;

      case 1:
        Toast.makeText( ( (GpsPlayer)target ).context, (String)payload, Toast.LENGTH_LONG ).show();
        break;

      case 2:
        Toast.makeText( ((GpsService)target).getBaseContext(), (String)payload, Toast.LENGTH_SHORT ).show();
        break;

      default:
        Toast.makeText( ((ProviderService)target).getBaseContext(), (String)payload, Toast.LENGTH_SHORT ).show();
        break;
    }
  }
}
