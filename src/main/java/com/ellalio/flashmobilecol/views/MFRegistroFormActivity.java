/*
 * Hosts the profile form that ends registration: it places MFPerfilFragment in the content area,
 * flagged as coming from registration and given the msisdn extra it received. It publishes its
 * FragmentManager in a static field and passes permission results on to its fragments.
 */
package com.ellalio.flashmobilecol.views;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.ellalio.flashmobilecol.R;

import java.util.List;

public class MFRegistroFormActivity extends AppCompatActivity {
    public static FragmentManager fragmentManager;
    private MFPerfilFragment profileFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crear_perfil);
        getSupportActionBar().hide();
        // Static, so other classes can reach this manager; it is replaced each time the activity
        // is created.
        fragmentManager = getSupportFragmentManager();

        Bundle b = getIntent().getExtras();
        // After recreation the fragment manager restores the existing fragment itself, so adding
        // another here would create a duplicate.
        if (savedInstanceState == null) {
            profileFragment = new MFPerfilFragment();
            Bundle data = new Bundle();
            data.putBoolean("from_registro",true);
            data.putString("msisdn",b.getString("msisdn"));
            profileFragment.setArguments(data);
            fragmentManager.beginTransaction()
                    .replace(R.id.content, profileFragment)
                    .commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The activity receives the permission result, so it is forwarded to every attached
        // fragment, letting the form react to the permission it asked for.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

}
