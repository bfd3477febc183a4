/*
 * Shared part of the native print core stand-in: the types, state and helpers of createdata.c
 * that createdata_v4.c (the newer API's natives) uses as well. See createdata.c for what each does.
 */
#ifndef CREATEDATA_H
#define CREATEDATA_H

#include <jni.h>
#include <stddef.h>

enum { QL, PT, RJ, MW, PJ };

typedef struct { int id; unsigned char code[2]; int family, usb, pins, dpi, labels; } model_t;
typedef struct { int family, id; int width, length, area_w, area_h, pin_l, pin_r, type; } paper_t;
typedef struct { unsigned char *p; size_t n, cap; } buf_t;

extern unsigned char last_status[32];
extern int last_error;
extern volatile int cancelled;

void put(buf_t *b, const void *d, size_t n);
const model_t *model_of(int id);
const paper_t *paper_of(int fam, int id);
int label_id(int fam, const unsigned char *s);
int send_bytes(JNIEnv *env, jobject obs, const void *d, size_t n);
int exchange(JNIEnv *env, jobject obs, const void *cmd, int len, unsigned char *reply, int n);
int receive_more(JNIEnv *env, jobject obs, unsigned char *out, int n);
int error_bits(int fam, const unsigned char *s);
int read_status(JNIEnv *env, jobject obs);
int send_job(JNIEnv *env, jobject obs, const buf_t *b);
unsigned char *read_file(const char *path, size_t *n);
int check_link(JNIEnv *env, jobject obs);
size_t header_size(const unsigned char *d);
int send_template(JNIEnv *env, jobject obs, const char *path);
unsigned char *read_headers(JNIEnv *env, jobject obs, int *count);
int ends_with(const char *s, const char *ext);
int le(const unsigned char *d, int k);
int is_template(const unsigned char *h, int key);

#endif
