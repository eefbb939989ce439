package unnamed;

import android.content.Intent;

import com.mivinex.lab.app_accelerator.AcceleratorActivity;
import com.mivinex.lab.app_accelerator.set.AppService;

/**
 * Polls the foreground package every 200 ms while AppService.isOpen is true.
 */
public class AppMonitorThread extends Thread{

    final AppService service ;

    public AppMonitorThread(AppService service){
        super();
        this.service = service;
    }

    public void run(){
        while( AppService.isOpen ){

            String curName = service.getTopPackageName() ;
            // The app's own package is ignored, and the same package is handled only once until
            // another comes to the front.
            if(!curName.equals("com.mivinex.lab.app_accelerator") && !AppService.currentPkgName.equals(curName)){

                AppService.currentPkgName = curName;

                int i=0;
                // apps and launchTimes are parallel lists: index i holds an app name and the time
                // it was last launched.
                for( i=0; i<AppService.apps.size(); i++){
                    String appName = AppService.apps.get(i) ;
                    if( curName.contains(appName) ){
                        long now = System.currentTimeMillis();
                        long lastTime = AppService.launchTimes.get(i) ;
                        // launch the accelerator at most once every five minutes per app
                        if( (now-lastTime) > (5*60*1000) ){
                            AppService.launchTimes.set(i,now);

                            AppLog.log(AppService.getTag(), "curName:" + curName );

                            Intent intent = new Intent(service, AcceleratorActivity.class);
                            intent.putExtra("packageName",appName);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
                            service.startActivity(intent);
                            // Only the first matching entry is launched for each change of
                            // foreground package.
                            break;
                        }
                    }
                }

            }
            try{
                Thread.sleep(200);
            }catch(Exception ex){}
            Thread.yield();
        }

    }



}
