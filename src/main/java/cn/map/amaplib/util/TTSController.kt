package cn.map.amaplib.util

import android.content.Context
import android.speech.tts.TextToSpeech
import java.util.Locale

/**
 * Speaks prompts in Chinese with Android's TextToSpeech, one engine for the application. Text asked
 * for before the engine is ready is spoken, in order, once it is; if the engine fails, it is dropped.
 */
class TTSController private constructor(private val context: Context) : TextToSpeech.OnInitListener {
    private var tts: TextToSpeech? = null
    private var ready = false
    private val pending = ArrayList<String>()

    fun init() {
        if (tts == null) tts = TextToSpeech(context, this)
    }

    override fun onInit(status: Int) {
        ready = status == TextToSpeech.SUCCESS
        if (ready) {
            tts?.setLanguage(Locale.CHINA)
            pending.forEach { say(it) }
        }
        pending.clear()
    }

    fun speak(text: String) {
        init()
        if (ready) say(text) else pending.add(text)
    }

    private fun say(text: String) {
        tts?.speak(text, TextToSpeech.QUEUE_ADD, null, text)
    }

    companion object {
        private var instance: TTSController? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): TTSController {
            val app = context.applicationContext ?: context
            return instance?.takeIf { it.context === app } ?: TTSController(app).also { instance = it }
        }
    }
}
