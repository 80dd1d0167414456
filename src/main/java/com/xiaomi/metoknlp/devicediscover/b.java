/*
 * Handler that runs discovery steps on its owner n, holding n.b as the lock.
 */
package com.xiaomi.metoknlp.devicediscover;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

class b extends Handler
{
  final n a;

  b(n owner)
  {
    this.a = owner;
  }

  public void handleMessage(Message message)
  {
    synchronized (this.a.b)
    {
      switch (message.what)
      {
      default:
        return;
      // Resets state to 0, cancels any running g, then c() moves straight to state 1.
      case 1:
        this.a.d_2 = 0;
        if (this.a.g != null)
          this.a.g.cancel(true);
        this.a.c();
        return;
      case 0:
        HashMap map = (HashMap)message.obj;
        this.a.a(map);
        return;
      case 3:
        // c() advances even when the text is null.
        if (message.obj != null)
        {
          String text = (String)message.obj;
          if (this.a.e != null)
            this.a.e.d(text);
        }
        this.a.c();
      }
    }
  }
}
