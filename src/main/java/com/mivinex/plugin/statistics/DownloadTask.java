/*
 * Streams the update package from the URL in the owner's update info into a file under the owner's
 * APK directory, on whatever thread runs it. After every read it writes a percentage into the
 * owner's progress field and sends handler message 1. It sends message 5 when external storage is
 * not mounted, and message 2 when the byte count equals the expected length. A short or failed
 * download sends message 3, but only if the owner's cancel flag is not set. That flag is polled
 * after each buffer and is always cleared when run ends.
 */
package com.mivinex.plugin.statistics;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class DownloadTask implements Runnable {
    final UpdateManager owner;

    DownloadTask(UpdateManager owner)
    {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            URL url = new URL(owner.updateInfo.uul);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.connect();
            // getContentLength returns -1 when the server gives no length, and the loop below
            // handles that case.
            int filesize = conn.getContentLength();
            InputStream is = conn.getInputStream();

            // The check runs after connecting, so the open stream is closed before returning with
            // message 5.
            String sdStatus = Environment.getExternalStorageState();
            if(!sdStatus.equals(Environment.MEDIA_MOUNTED))
            {
                owner.handler.sendEmptyMessage(5);
                is.close();
                return;
            }

            File file = new File(owner.apkDir);
            if(!file.exists()) file.mkdirs();
            // 目前初始的文件路径
            owner.apkPath = owner.apkDir +
                    owner.buildApkFileName();
            // Any earlier file at the same path is deleted so the write starts from an empty file.
            File temp=new File(owner.apkPath);
            if(temp.exists())
            {
                temp.delete();
            }
            FileOutputStream fos = new FileOutputStream(owner.apkPath);
            int count = 0 ;  // 记录下载完成的大小
            byte[] buf = new byte[1024];
            do
            {
                int readLen = is.read(buf);
                // read returns -1 at end of stream, and only positive counts are added.
                if(readLen>0)
                {
                    count += readLen;
                }
                else if(filesize < 0)
                {
                    // 没有长度的下载, 读完时已全部收到
                    filesize = count;
                }
                // Percent is count over filesize: 512 of 2048 bytes gives 25. With an unknown
                // length it stays 0 until end of stream sets filesize to count, which gives 100.
                owner.progress = filesize > 0 ? (int)((float)count / filesize * 100.0f) : 0;
                owner.handler.sendEmptyMessage(1);
                // At end of stream the dialog is dismissed and the loop ends before any write, so
                // the last progress message already carries the final value.
                if (readLen <= 0)
                {
                    // 下载完成
                    owner.dismissDialog();
                    break;
                }
                fos.write(buf, 0, readLen);
            }
            while (!owner.downloadCancelled);

            fos.close();
            is.close();

            // A full download has count equal to filesize. A cancelled or truncated one falls to
            // the else branch and is reported with 3 only when not cancelled.
            if(filesize == count)
            {
                owner.handler.sendEmptyMessage(2);
            }else
            {
                if(!owner.downloadCancelled)
                owner.handler.sendEmptyMessage(3);
            }
        }catch(MalformedURLException e)
        {
            // MalformedURLException is a subclass of IOException, so catching it first keeps a bad
            // URL from sending message 3.
            e.printStackTrace();
        }catch(IOException e)
        {
            e.printStackTrace();
            // 下载失败, 再次询问
            if(!owner.downloadCancelled)
            {
                owner.handler.sendEmptyMessage(3);
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Resetting here lets a later run start uncancelled.
            owner.downloadCancelled = false;
        }
    }
}
