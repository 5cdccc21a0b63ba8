#!/usr/bin/env python3
"""Rewrites old support-library names (android/support/...) to their AndroidX names in compiled classes,
as Gradle's jetifier does for AARs built against the support library (SmartRefreshLayout 2.1.0 is).
Usage: jetify.py DIR...   (every .class below each DIR is rewritten in place)"""
import os, struct, sys

MAP = [  # longest prefixes first
    ("android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"),
    ("android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"),
    ("android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"),
    ("android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"),
    ("android/support/v4/view/animation/", "androidx/interpolator/view/animation/"),
    ("android/support/v4/view/", "androidx/core/view/"),
    ("android/support/v4/content/", "androidx/core/content/"),
    ("android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"),
    ("android/support/annotation/", "androidx/annotation/"),
]


def remap(text):
    out, i = [], 0
    while True:
        j = text.find("android/support/", i)
        if j < 0:
            out.append(text[i:])
            return "".join(out)
        out.append(text[i:j])
        for old, new in MAP:
            if text.startswith(old, j):
                out.append(new)
                i = j + len(old)
                break
        else:
            out.append("android/support/")
            i = j + len("android/support/")


SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def rewrite(data):
    count = struct.unpack(">H", data[8:10])[0]
    out, pos, i, changed = [data[:10]], 10, 1, False
    while i < count:
        tag = data[pos]
        if tag == 1:
            n = struct.unpack(">H", data[pos + 1:pos + 3])[0]
            raw = data[pos + 3:pos + 3 + n]
            if b"android/support/" in raw:
                new = remap(raw.decode("utf-8", "surrogatepass")).encode("utf-8", "surrogatepass")
                out.append(bytes([1]) + struct.pack(">H", len(new)) + new)
                changed = True
            else:
                out.append(data[pos:pos + 3 + n])
            pos += 3 + n
        else:
            size = SIZES[tag]
            out.append(data[pos:pos + 1 + size])
            pos += 1 + size
            if tag in (5, 6):
                i += 1
        i += 1
    out.append(data[pos:])
    return b"".join(out) if changed else None


for root in sys.argv[1:]:
    for d, _, files in os.walk(root):
        for f in files:
            if f.endswith(".class"):
                p = os.path.join(d, f)
                with open(p, "rb") as fh:
                    new = rewrite(fh.read())
                if new is not None:
                    with open(p, "wb") as fh:
                        fh.write(new)
