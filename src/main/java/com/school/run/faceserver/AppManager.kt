package com.school.run.faceserver

import android.content.Context
import com.arcsoft.face.ErrorInfo
import com.arcsoft.face.FaceEngine
import com.arcsoft.face.FaceFeature
import com.arcsoft.face.FaceInfo
import com.arcsoft.face.FaceSimilar
import com.arcsoft.face.enums.DetectFaceOrientPriority
import com.arcsoft.face.enums.DetectMode

/**
 * The face library: one engine for reading features from pictures and the registered faces to
 * compare them with. It works only once the engine's licence has been activated.
 */
class AppManager private constructor() {

    companion object {
        private val manager by lazy { AppManager() }

        @JvmStatic
        fun getInstance(): AppManager = manager
    }

    private val BGR24 = 513
    private var engine: FaceEngine? = null
    private val faces = HashMap<String, FaceFeature>()

    /** Starts the engine; the engine's error code, [ErrorInfo.MOK] when it is ready. */
    fun init(ctx: Context): Int {
        release()
        val faceEngine = FaceEngine()
        val code = faceEngine.init(ctx, DetectMode.ASF_DETECT_MODE_IMAGE, DetectFaceOrientPriority.ASF_OP_0_ONLY,
                16, 1, FaceEngine.ASF_FACE_DETECT or FaceEngine.ASF_FACE_RECOGNITION)
        if (code == ErrorInfo.MOK) engine = faceEngine
        return code
    }

    /** The feature of the first face in a BGR24 picture, null when there is none. */
    fun extractFeature(bgr: ByteArray, width: Int, height: Int): FaceFeature? {
        val faceEngine = engine ?: return null
        val faceInfoList = ArrayList<FaceInfo>()
        if (faceEngine.detectFaces(bgr, width, height, BGR24, faceInfoList) != ErrorInfo.MOK
                || faceInfoList.isEmpty()) return null
        val feature = FaceFeature()
        val code = faceEngine.extractFaceFeature(bgr, width, height, BGR24, faceInfoList[0], feature)
        return if (code == ErrorInfo.MOK) feature else null
    }

    fun register(userName: String, feature: FaceFeature) {
        faces[userName] = feature
    }

    /** The registered face most like [feature], null when none could be compared. */
    fun compareFeature(feature: FaceFeature): CompareResult? {
        val faceEngine = engine ?: return null
        var best: CompareResult? = null
        for ((name, registered) in faces) {
            val similar = FaceSimilar()
            if (faceEngine.compareFaceFeature(feature, registered, similar) == ErrorInfo.MOK
                    && similar.score > (best?.similar ?: -1f)) {
                best = CompareResult(name, similar.score)
            }
        }
        return best
    }

    fun release() {
        engine?.unInit()
        engine = null
        faces.clear()
    }
}
