package com.ajdnikov.anzilock

import android.app.Application
import androidx.work.Configuration

// WorkManager starts on first use with its defaults (library manifests are not merged here)
class App : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
