/*
 * Binder callback for package data removal; its completion hook ignores both the package name and
 * the result.
 */
package unnamed;

import android.content.pm.IPackageDataObserver;

class PackageCacheObserver extends IPackageDataObserver.Stub {
    PackageCacheObserver() {
    }

    @Override
    public void onRemoveCompleted(String packageName, boolean succeeded) {
    }
}
