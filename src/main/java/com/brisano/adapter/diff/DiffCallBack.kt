package com.brisano.adapter.diff
