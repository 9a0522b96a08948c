package br.com.ixnorio.igreja

import android.content.Context
import br.com.ixnorio.igreja.api.API
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

// THROWAWAY (helper backend)
@RunWith(RobolectricTestRunner::class)
class ZzBackendSmokeTest {
    @Test fun enqueue() {
        ShadowLog.stream = System.out
        TestBackend.start(); TestBackend.reset()
        val ctx = RuntimeEnvironment.getApplication() as Context
        TestBackend.login(ctx)
        val t = "Bearer " + br.com.ixnorio.igreja.utils.Prefs(ctx).getToken()
        var got: Any? = null
        API.create().getOracoes(t).enqueue(object : retrofit2.Callback<List<br.com.ixnorio.igreja.oracoes.Oracao>> {
            override fun onFailure(call: retrofit2.Call<List<br.com.ixnorio.igreja.oracoes.Oracao>>, e: Throwable) { e.printStackTrace(); got = e }
            override fun onResponse(call: retrofit2.Call<List<br.com.ixnorio.igreja.oracoes.Oracao>>, r: retrofit2.Response<List<br.com.ixnorio.igreja.oracoes.Oracao>>) {
                println("THREAD " + Thread.currentThread().name + " " + r.code()); got = r.body() }
        })
        TestBackend.waitUntil { got != null }
        println("GOT $got")
    }
}
