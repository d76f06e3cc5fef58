/*
 * Stand-in for the vendor's native messaging library (libvalvotor.so) behind
 * org.valvotor.ValvotorWrapper's native_* methods, which no registry serves.
 *
 * It plays a messaging server that accepts every request of the terminal:
 * - native_login answers with a "login" event, errCode "0", through the static
 *   ValvotorWrapper.postEventFromNative(...) (the entry the real library calls) and
 *   returns 12 (login complete);
 * - sends (text, file, http file), chat-room joins, file requests and accepts are
 *   accepted silently, as the Java side expects: success raises no event;
 * - logout, release and refreshRegister do nothing.
 * What other people send is not produced here: a test or a run calls
 * ValvotorWrapper.postEventFromNative(...) itself.
 */
#include <jni.h>

#define LOGIN_COMPLETE 12

static void post_event(JNIEnv *env, jobject thiz, const char *err, jstring localJid,
                       const char *msgType)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID post = (*env)->GetStaticMethodID(env, cls, "postEventFromNative",
        "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
        "Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
        "Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
        "Ljava/lang/String;)V");
    if (post == NULL) {
        return;
    }
    jstring empty = (*env)->NewStringUTF(env, "");
    jstring zero = (*env)->NewStringUTF(env, "0");
    (*env)->CallStaticVoidMethod(env, cls, post,
        (*env)->NewStringUTF(env, err),  /* strError */
        empty,                           /* remoteJid */
        localJid != NULL ? localJid : empty,
        empty,                           /* type */
        (*env)->NewStringUTF(env, msgType),
        empty,                           /* strMessage */
        empty, empty, empty, empty,      /* fileId, fileDes, sendFileName, saveFileName */
        zero, zero,                      /* fileSize, progress */
        empty);                          /* msgId */
}

JNIEXPORT jint JNICALL
Java_org_valvotor_ValvotorWrapper_native_1login(JNIEnv *env, jobject thiz, jobject loginInfo)
{
    jstring jid = NULL;
    if (loginInfo != NULL) {
        jclass cls = (*env)->GetObjectClass(env, loginInfo);
        jmethodID getJid = (*env)->GetMethodID(env, cls, "getJid", "()Ljava/lang/String;");
        if (getJid != NULL) {
            jid = (jstring) (*env)->CallObjectMethod(env, loginInfo, getJid);
        }
    }
    post_event(env, thiz, "0", jid, "login");
    return LOGIN_COMPLETE;
}

JNIEXPORT void JNICALL
Java_org_valvotor_ValvotorWrapper_native_1logout(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT void JNICALL
Java_org_valvotor_ValvotorWrapper_native_1release(JNIEnv *env, jobject thiz)
{
}

JNIEXPORT jint JNICALL
Java_org_valvotor_ValvotorWrapper_native_1sendText(JNIEnv *env, jobject thiz, jobject msgInfo)
{
    return 0;
}

JNIEXPORT jstring JNICALL
Java_org_valvotor_ValvotorWrapper_native_1sendFile(JNIEnv *env, jobject thiz, jobject sendFileInfo)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL
Java_org_valvotor_ValvotorWrapper_native_1http_1sendFile(JNIEnv *env, jobject thiz,
                                                         jobject sendFileInfo)
{
    return 0;
}

JNIEXPORT jint JNICALL
Java_org_valvotor_ValvotorWrapper_native_1setFilePortRange(JNIEnv *env, jobject thiz,
                                                           jint start, jint end)
{
    return 0;
}

JNIEXPORT jint JNICALL
Java_org_valvotor_ValvotorWrapper_native_1join_1chat_1room(JNIEnv *env, jobject thiz,
                                                           jstring jid, jstring buddyName,
                                                           jstring mucName)
{
    return 0;
}

JNIEXPORT void JNICALL
Java_org_valvotor_ValvotorWrapper_native_1refreshRegister(JNIEnv *env, jobject thiz,
                                                          jobject loginInfo)
{
}

JNIEXPORT jstring JNICALL
Java_org_valvotor_ValvotorWrapper_native_1recvFile(JNIEnv *env, jobject thiz, jobject recvFileInfo)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL
Java_org_valvotor_ValvotorWrapper_native_1acceptFile(JNIEnv *env, jobject thiz, jstring fileId,
                                                     jstring filePath)
{
    return 0;
}
