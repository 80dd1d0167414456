/*
 * Runs a lazily created singleton through discovery states 0 to 4 held in d_2, each step taken by
 * c(). a(Context) must run first, since later steps read the context and the f helper it sets. The
 * handler b feeds results back, for example through a(map), under lock b; at state 4 the string
 * built from e goes to the context, which must implement a_2.
 */
package com.xiaomi.metoknlp.devicediscover;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.xiaomi.metoknlp.a_2;
import com.xiaomi.metoknlp.b_2;

import java.util.ArrayList;
import java.util.HashMap;

public class n
{
  private static String a;
  private static n i;
  private Context h;
  Handler j_2 = new b(this);
  Object b = new Object();
  k g;
  d e = new d();
  private g c;
  private h f;
  int d_2 = 0;

  public static n a()
  {
    if (i == null)
      i = new n();
    return i;
  }

  // Moves the discovery one state further (0 to 4).
  void c()
  {
    if (b_2.a().f())
      switch (this.d_2)
      {
      default:
        return;
      // From 0: f() fills e, then e() hands the handler to m.a; the next step comes from outside,
      // for example a(map) calling c().
      case 0:
        this.d_2 = 1;
        f();
        if (this.e != null)
        {
          e();
          return;
        }
        break;
      // g() calls c() at once, so state 1 passes through 2 into 3 in a single call, starting the k
      // task from i().
      case 1:
        this.d_2 = 2;
        g();
        return;
      case 2:
        this.d_2 = 3;
        i();
        return;
      case 3:
        this.d_2 = 4;
        this.g.cancel(true);
        this.g = null;
        h();
      }
  }

  void a(HashMap map)
  {
    if (map != null)
    {
      String matchKey = j.c(this.h);
      if ((this.e != null) && (matchKey != null))
      {
        this.e.g(matchKey);
        if (map.containsKey(matchKey))
          this.e.h((String)map.get(matchKey));
      }
      String excludedKey = j.b(this.h);
      if ((excludedKey != null) && (map.containsKey(excludedKey)))
        map.remove(excludedKey);
      // Only advances when values remain after the excluded key is removed; a map holding just
      // that key stops here.
      if ((this.e != null) && (map.size() > 0))
      {
        this.e.a(new ArrayList(map.values()));
        c();
      }
    }
  }

  public void a(Context context)
  {
    this.h = context;
    this.f = new h(this);
    this.c = new g(context);
    this.c.b();
    this.c.a(this.f);
  }

  private void g()
  {
    c();
  }

  private void f()
  {
    String info = j.d(this.h);
    String infoType2 = j.a(this.h, 2);
    String infoType1 = j.a(this.h, 1);
    if ((info != null) && (infoType2 != null) && (infoType1 != null) && (this.e != null))
      this.e.a(Build.MODEL).b(com.xiaomi.metoknlp.a.d.b()).c(info).f(infoType2).e(infoType1).a(this.f.a()).b(this.f.b());
  }

  private void h()
  {
    if ((this.d_2 != 4) || (this.e == null))
      return;
    String result = this.e.a().a().toString();
    ((a_2)this.h).a(result);
  }

  public void b()
  {
    if (this.c != null)
    {
      this.c.c();
      this.c.d();
      this.c = null;
    }
    this.f = null;
  }

  private void e()
  {
    m.a(this.h, this.j_2, 0);
  }

  private void i()
  {
    this.g = new k(this);
    a = b_2.a().e();
    // The prefix from b_2.a().e() gets /api/v2/realip appended.
    String url = new StringBuffer(a).append("/api/v2/realip").toString();
    this.g.execute(new String[] { url });
  }

  public void d()
  {
    if (this.c != null)
      this.c.a();
  }
}
