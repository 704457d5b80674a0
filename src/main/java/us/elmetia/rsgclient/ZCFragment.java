package us.elmetia.rsgclient;

import android.app.Fragment;
import android.view.View;

public abstract class ZCFragment extends Fragment {

    // Shows the title in the activity's action bar
    public interface TitleBarHelper {
        void setTitle(CharSequence title);
    }

    abstract void reloadComponent();

    abstract View getFragmentView();
}
