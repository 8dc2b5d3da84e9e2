package cn.belrotor.launcher2;

import android.app.ListActivity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import mobi.ralvoto.launcher7pro.R;

public class ClearPreferredLauncher extends ListActivity {
	private List entries = new ArrayList(); 
	
	private String[] keys = {
			"icon",
			"label", 
			"default",
			"pkgname",
			"clssname"
	};	
	
	private int[] viewIds = {
			R.id.launcher_icon,
			R.id.launcher_label,
			R.id.launcher_perferred,
			R.id.launcher_pkgname,
			R.id.launcher_clssname
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clear_preferred_launcher);
    }
}
