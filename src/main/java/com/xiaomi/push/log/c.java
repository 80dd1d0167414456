/*
 * Log collection task on owner b: b() gathers logs between the start and end dates into a
 * .logcache folder under the external files directory of h.b_3, and c() queues the result on b,
 * then calls b.access$1700 with 0.
 */
package com.xiaomi.push.log;

import java.io.File;
import java.util.Date;

class c extends b.b_2
{
  File a;
  final Date c_2;
  final Date d;
  final String e;
  final String f;
  final boolean g;
  final b h;
  final int b_3;

  c(b owner, int retention, Date startTime, Date endTime, String tag, String suffix, boolean upload)
  {
    owner.super();
    this.h = owner;
    this.b_3 = retention;
    this.c_2 = startTime;
    this.d = endTime;
    this.e = tag;
    this.f = suffix;
    this.g = upload;
  }

  @Override
  public void b()
  {
    // Skipped when c.d() is false; a NullPointerException leaves the file unset, so c() queues
    // nothing.
    if (com.xiaomi.channel.commonutils.file.c.d())
      try
      {
        File cacheDir = new File(this.h.b_3.getExternalFilesDir(null) + "/.logcache");
        cacheDir.mkdirs();
        if (!cacheDir.isDirectory())
          return;
        a collector = new a();
        collector.a(this.b_3);
        this.a = collector.a(this.h.b_3, this.c_2, this.d, cacheDir);
        return;
      }
      catch (NullPointerException ignored)
      {
      }
  }

  @Override
  public void c()
  {
    if ((this.a != null) && (this.a.exists()))
      this.h.a.add(this.h.new c(this.e, this.f, this.a, this.g));
    b.access$1700(this.h, 0L);
  }
}
