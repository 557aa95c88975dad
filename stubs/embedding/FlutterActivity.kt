// Stand-in for the Flutter engine's activity: owns the messenger and attaches plug-ins.
package embedding

import android.app.Activity
import android.content.Intent
import messenger.BinaryMessenger

open class FlutterActivity : Activity() {
    val messenger = BinaryMessenger()
    private val binding = ActivityPluginBinding(this)
    private val plugins = ArrayList<FlutterPlugin>()

    fun registerPlugin(plugin: FlutterPlugin) {
        plugins.add(plugin)
        plugin.onAttachedToEngine(FlutterPluginBinding(applicationContext, messenger))
        (plugin as? ActivityAware)?.onAttachedToActivity(binding)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        binding.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        for (plugin in plugins) {
            (plugin as? ActivityAware)?.onDetachedFromActivity()
            // A fresh binding is used here, where Flutter's engine detaches with the same binding
            // object it attached with.
            plugin.onDetachedFromEngine(FlutterPluginBinding(applicationContext, messenger))
        }
        super.onDestroy()
    }
}
