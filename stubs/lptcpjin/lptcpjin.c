/* Stand-in for the push client's native library lptcpjin: one TCP connection to the push server
 * for com.syvodor.push.tool.Client. The server's address is read from the Java system properties
 * push.server.host (default 127.0.0.1) and push.server.port (default 7070). */
#include <jni.h>
#include <arpa/inet.h>
#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/select.h>
#include <sys/socket.h>
#include <unistd.h>

static int sock = -1;

/* System.getProperty(name, fallback) copied into buf. */
static void property(JNIEnv *env, const char *name, const char *fallback, char *buf, size_t len) {
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
			"(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get,
			(*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, fallback));
	const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
	snprintf(buf, len, "%s", chars);
	(*env)->ReleaseStringUTFChars(env, value, chars);
}

/* Connects, sends the connect information as one line and returns the server's greeting, or
 * "NULL" when the server can't be reached. */
JNIEXPORT jstring JNICALL Java_com_syvodor_push_tool_Client_LPTcpConnect(JNIEnv *env, jobject self, jstring info) {
	char host[256], port[16], greeting[1024];
	struct addrinfo hints, *addr;
	property(env, "push.server.host", "127.0.0.1", host, sizeof host);
	property(env, "push.server.port", "7070", port, sizeof port);
	memset(&hints, 0, sizeof hints);
	hints.ai_family = AF_INET;
	hints.ai_socktype = SOCK_STREAM;
	if (getaddrinfo(host, port, &hints, &addr) != 0)
		return (*env)->NewStringUTF(env, "NULL");
	int fd = socket(addr->ai_family, addr->ai_socktype, 0);
	int ok = fd >= 0 && connect(fd, addr->ai_addr, addr->ai_addrlen) == 0;
	freeaddrinfo(addr);
	const char *line = (*env)->GetStringUTFChars(env, info, NULL);
	ok = ok && send(fd, line, strlen(line), 0) >= 0 && send(fd, "\n", 1, 0) == 1;
	(*env)->ReleaseStringUTFChars(env, info, line);
	ssize_t n = ok ? recv(fd, greeting, sizeof greeting - 1, 0) : -1;
	if (n <= 0) {
		if (fd >= 0)
			close(fd);
		return (*env)->NewStringUTF(env, "NULL");
	}
	greeting[n] = 0;
	greeting[strcspn(greeting, "\r\n")] = 0;
	sock = fd;
	return (*env)->NewStringUTF(env, greeting);
}

/* Closes the connection; a receive blocked on it returns "Error". */
JNIEXPORT void JNICALL Java_com_syvodor_push_tool_Client_LPTcpCloseConnect(JNIEnv *env, jobject self) {
	if (sock >= 0) {
		shutdown(sock, SHUT_RDWR);
		close(sock);
		sock = -1;
	}
}

/* -1 without a connection, else whether data waits to be read (1) or not (0). */
JNIEXPORT jint JNICALL Java_com_syvodor_push_tool_Client_LPTcpSelect(JNIEnv *env, jobject self) {
	if (sock < 0)
		return -1;
	fd_set set;
	struct timeval now = {0, 0};
	FD_ZERO(&set);
	FD_SET(sock, &set);
	return select(sock + 1, &set, NULL, NULL, &now) < 0 ? -1 : FD_ISSET(sock, &set) ? 1 : 0;
}

/* Sends the text (at most len bytes of it); the bytes sent, or -1. */
JNIEXPORT jint JNICALL Java_com_syvodor_push_tool_Client_LPTcpSend(JNIEnv *env, jobject self, jstring data, jint len) {
	if (sock < 0)
		return -1;
	const char *chars = (*env)->GetStringUTFChars(env, data, NULL);
	size_t size = strlen(chars);
	if (len >= 0 && (size_t) len < size)
		size = len;
	ssize_t n = send(sock, chars, size, MSG_NOSIGNAL);
	(*env)->ReleaseStringUTFChars(env, data, chars);
	return (jint) n;
}

/* Waits for data and returns what arrived, or "Error" when the connection is closed. */
JNIEXPORT jstring JNICALL Java_com_syvodor_push_tool_Client_LPTcpRecv(JNIEnv *env, jobject self) {
	char buf[4097];
	int fd = sock;
	ssize_t n = fd < 0 ? -1 : recv(fd, buf, sizeof buf - 1, 0);
	if (n <= 0)
		return (*env)->NewStringUTF(env, "Error");
	buf[n] = 0;
	return (*env)->NewStringUTF(env, buf);
}
