package com.mirario.infras.example.security;

import org.springframework.test.context.ActiveProfiles;

@ActiveProfiles("jwt-sm2")
class JwtSm2ModeTest extends JwtModeTest {
}
