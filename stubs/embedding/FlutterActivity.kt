// Stand-in for the Flutter engine's activity: owns the messenger and attaches plug-ins.
package embedding

import android.app.Activity
import android.content.Intent
import messenger.BinaryMessenger
import q.G1

open class FlutterActivity : Activity() {
    val messenger = BinaryMessenger()
    private val binding = G1(this)
    private val plugins = ArrayList<b8.b_2>()

    fun registerPlugin(plugin: b8.b_2) {
        plugins.add(plugin)
        plugin.onAttachedToEngine(b8.a_2(applicationContext, messenger))
        (plugin as? c8.a_2)?.onAttachedToActivity(binding)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        binding.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        for (plugin in plugins) {
            (plugin as? c8.a_2)?.onDetachedFromActivity()
            plugin.onDetachedFromEngine(b8.a_2(applicationContext, messenger))
        }
        super.onDestroy()
    }
}
