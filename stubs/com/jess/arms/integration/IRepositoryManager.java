// Stand-in for the MVPArms framework (com.jess.arms, not served by any registry): hands out the Retrofit services of the app's server.
package com.jess.arms.integration;

import androidx.annotation.NonNull;

public interface IRepositoryManager {
    @NonNull
    <T> T obtainRetrofitService(@NonNull Class<T> service);
}
