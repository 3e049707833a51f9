// Stand-in for the ads SDK, which no registry here serves: the status of a finished initialisation.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
