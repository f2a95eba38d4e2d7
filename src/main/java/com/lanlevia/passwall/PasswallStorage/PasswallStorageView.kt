package com.lanlevia.passwall.PasswallStorage

import android.content.Context
import android.view.View

// The native view of PasswallStorageModule; its name prop only prints.
class PasswallStorageView(context: Context) : View(context)
