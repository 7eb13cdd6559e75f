package com.google.crypto.tink.shaded.protobuf

typealias a_2 = MessageLite
