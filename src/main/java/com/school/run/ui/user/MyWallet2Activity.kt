package com.school.run.ui.user

/** The wallet is the one wallet screen. */
typealias MyWallet2Activity = MyWalletActivity
