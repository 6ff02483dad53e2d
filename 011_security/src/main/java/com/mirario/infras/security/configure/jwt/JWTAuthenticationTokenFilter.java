/*
 * Servlet filter that runs once per request, finds a token, turns it into an InfrasUser and stores
 * a JwtAuthenticationToken in the SecurityContext. The token is looked up in a fixed order: the
 * "token" parameter, then the Authorization header, then, only in cas mode, the "idToken"
 * parameter and the "X-Id-Token" header. In cas mode a token without dots is first RSA-decrypted
 * with a locally configured private key. Claims are verified with a CAS public key fetched over
 * HTTP, falling back to JWTValidateUtil. The private key and the CAS public key are cached in
 * instance fields shared by all requests, and each is loaded lazily on first use.
 */
package com.mirario.infras.security.configure.jwt;

import com.mirario.infras.security.authentication.JwtAuthenticationToken;
import com.mirario.infras.security.cert.CertUtil;
import com.mirario.infras.security.configure.jwt.util.HttpUtil;
import com.mirario.infras.security.core.userdetails.InfrasUser;
import com.mirario.infras.security.utils.JWTValidateUtil;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jwts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * 基于JWT的安全过滤器
 */
public class JWTAuthenticationTokenFilter extends OncePerRequestFilter {
	/**
	 * Only reports whether each token source is present, never the token value.
	 */
	private static final Logger logger = LoggerFactory.getLogger(JWTAuthenticationTokenFilter.class);

	@Value("${infras.security.jwt.token.authorization.prefix:Bearer}")
	private String authorizationPrefix;

	/**
	 * jwt|cas
	 */
	@Value("${infras.security.jwt.token.generate.type:jwt}")
	private String generateType;
	/**
	 * cas转jwt时使用的当前(本地)解密私钥
	 */
	@Value("${infras.security.jwt.token.decrypt.key.private-key-pem-pkcs8:}")
	private String decryptKeyPrivateKeyPemPKCS8;
	/**
	 * Parsed from decryptKeyPrivateKeyPemPKCS8 on first use. It stays null, and parsing is retried
	 * on the next call, if the PEM is empty or fails to parse.
	 */
	private RSAPrivateKey appRSAPrivateKey;
	/**
	 * cas转jwt时使用，获取cas RSA公钥URL
	 */
	@Value("${infras.security.jwt.token.signing.key.url:http://localhost:8080/cas/jwt/publicKey}")
	private String signingKeyUrl;
	/**
	 * cas转jwt时使用，获取cas RSA公钥
	 */
	private RSAPublicKey casRSAPublicKey;

	/**
	 * Resolves the token's subject to current user details, so authorities come from this service
	 * rather than from the token.
	 */
	private UserDetailsService userDetailsService;
	/**
	 * Fallback verifier used when the CAS public key is absent or rejects the token.
	 */
	private JWTValidateUtil jwtValidateUtil;

	public JWTAuthenticationTokenFilter(UserDetailsService userDetailsService,
			JWTValidateUtil jwtValidateUtil) {
		this.userDetailsService = userDetailsService;
		this.jwtValidateUtil = jwtValidateUtil;
	}

	@Override
	protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws ServletException, IOException {
		String authToken = null;
		
		// A non-empty query parameter wins over the Authorization header.
		String authParamter = request.getParameter("token");
		logger.debug("authParamter is present [{}]", authParamter != null);
		if (authParamter != null && ! authParamter.isEmpty()) {
			authToken = authParamter;
		}

		if (authToken == null) {
			String authHeader = request.getHeader("Authorization");
			logger.debug("authHeader is present [{}]", authHeader != null);
			// The prefix match ignores case. The length check skips a header that holds only the
			// prefix.
			if (authHeader != null && authHeader.toLowerCase().startsWith(authorizationPrefix.toLowerCase())
					&& authHeader.length() > authorizationPrefix.length()) {
				// Skips the prefix plus one separator character. With the prefix "Bearer", "Bearer
				// abc" becomes substring(7) = "abc". "Bearer " yields "", which the emptiness
				// check below ignores.
				authToken = authHeader.substring(authorizationPrefix.length() + 1); // The part after "Bearer "
			}
		}
		
		// The id-token sources are consulted only when nothing was found above and the generate
		// type is exactly "cas".
		if (authToken == null && "cas".equals(generateType)) {
			// generateType 为 cas 时，也可以使用 idToken(apereo cas)
			
			String idToken = null;
			
			String idTokenParamterValue = request.getParameter("idToken");
			logger.debug("idTokenParamterValue is present [{}]", idTokenParamterValue != null);
			if (idTokenParamterValue != null && ! idTokenParamterValue.isEmpty()) {
				idToken = idTokenParamterValue;
			}

			if (idToken == null) {
				String idTokenHeaderValue = request.getHeader("X-Id-Token");
				logger.debug("idTokenHeaderValue is present [{}]", idTokenHeaderValue != null);
				if (idTokenHeaderValue != null && ! idTokenHeaderValue.isEmpty()) {
					idToken = idTokenHeaderValue;
				}
			}

			logger.debug("idToken is present [{}]", idToken != null);
			if (idToken != null && ! idToken.isEmpty()) {
				authToken = idToken;
			}
		}
		
		logger.debug("authToken is present [{}]", authToken != null);
		// If the token cannot be decrypted, verified or mapped to a user, no authentication is
		// set, but the request still proceeds.
		if (authToken != null && ! authToken.isEmpty()) {
			String token = decyptToken(authToken);
			InfrasUser user = getInfrasUserFromToken(token);
			if (user != null) {
				// 此类型Authentication中的Token为非加密Token
				Authentication authentication = new JwtAuthenticationToken(user, 
						token, user.getAuthorities(), user.getAttributes());
				// Replaces whatever authentication the context held for this request.
				SecurityContextHolder.getContext().setAuthentication(authentication);
			}
		}

		// The filter never rejects a request itself; it only adds authentication when a user was
		// resolved.
		chain.doFilter(request, response);
	}
	
	/**
	 * Tokens containing "." are already in signed JWT form and are returned unchanged. Otherwise
	 * the token is Base64-decoded and RSA-decrypted. Any failure returns the input unchanged, and
	 * later verification then decides.
	 */
	private String decyptToken(String token) {
		if (!"cas".equals(generateType) || token.contains(".")) {
			// 仅 cas 的加密 Token 需要解密；cas 的加密 Token 不包含分隔符，如果包含，认为已经解密
			return token;
		}

		// generateType 为 cas 时，尝试用私有密钥解密 cas 的 Token，如果获取私钥失败，会返回原值
		if (this.appRSAPrivateKey == null
				&& decryptKeyPrivateKeyPemPKCS8 != null && decryptKeyPrivateKeyPemPKCS8.length() > 0) {
			try {
				this.appRSAPrivateKey = CertUtil.stringToPrivateKey(decryptKeyPrivateKeyPemPKCS8);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (InvalidKeySpecException e) {
				e.printStackTrace();
			}
		}
		
		if (appRSAPrivateKey != null) {
	        Cipher cipher;
			try {
				cipher = Cipher.getInstance("RSA");
				cipher.init(Cipher.DECRYPT_MODE, appRSAPrivateKey);
				// Block size in bytes. A 2048-bit modulus gives 256, so a 512-byte input is
				// decrypted as two 256-byte blocks.
				int keyLength = appRSAPrivateKey.getModulus().bitLength() / 8;  
				byte[] input = Base64.decodeBase64(token);
		        int inputLength = input.length;  
		        int offSet = 0;  
		        byte[] cache = new byte[0];  
		        byte[] output = new byte[0];  
		        // 按密钥长度分块解密
		        while (inputLength - offSet > 0) {  
		            if (inputLength - offSet > keyLength) {  
		                cache = cipher.doFinal(input, offSet, keyLength);  
		                offSet += keyLength;  
		            } else {  
		                cache = cipher.doFinal(input, offSet, inputLength - offSet);  
		                offSet = inputLength;  
		            }  
		            // Grows output by each block's plaintext and copies it to the end, so the
		            // blocks are joined in input order.
		            output = Arrays.copyOf(output, output.length + cache.length);  
		            System.arraycopy(cache, 0, output, output.length - cache.length,  cache.length);  
		        }  
		        // Decodes the joined bytes with the platform default charset.
		        return new String(output);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			}
		}
		
		return token;
	}
	
	/**
	 * The public-key fetch runs whenever signingKeyUrl is set and no key is cached, whatever
	 * generateType is. The default URL is non-empty, so the fetch is attempted unless that
	 * property is cleared.
	 */
	private Claims getClaimsFromToken(String token) {
		if (signingKeyUrl != null && signingKeyUrl.length() > 0 && casRSAPublicKey == null) {
			String publicKeyPem = null;
			
			// 获取 cas 公钥
			HttpResponse httpResponse = null;
			try {
				httpResponse = HttpUtil.executeGet(signingKeyUrl);

		        // Lines are appended without their line breaks, so the PEM text reaches CertUtil
		        // as one continuous string.
		        StringBuilder entityStringBuilder = new StringBuilder();  
		        BufferedReader b = new BufferedReader(new InputStreamReader(
		        		(httpResponse.getEntity().getContent()), "UTF-8"), 8192);  
		        String line = null;  
		        while ((line = b.readLine()) != null) {  
		            entityStringBuilder.append(line);  
		        }
				logger.debug("Fetch response [{}]", entityStringBuilder.toString());
				publicKeyPem = entityStringBuilder.toString();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (UnsupportedOperationException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The HTTP response is released even when reading the body fails.
				if (httpResponse != null) {
					HttpUtil.close(httpResponse);
				}
			}
			
			// If the fetch failed, the key stays null and the fetch is retried on the next call.
			if (publicKeyPem != null) {
				try {
					casRSAPublicKey = CertUtil.stringToPublicKey(publicKeyPem);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (InvalidKeySpecException e) {
					e.printStackTrace();
				}
			}
		}
		
		// 尝试用 cas 公钥验证 Token，如果失败，改用 jwtValidateUtil 验证
		Claims claims = null;
		// Any failure clears the cached key, so the next token triggers a new fetch and this one
		// falls back to jwtValidateUtil.
		if (casRSAPublicKey != null) {
			try {
				claims = Jwts.parser()
						.setSigningKey(casRSAPublicKey)
						.parseClaimsJws(token).getBody();
			} catch (Exception e) {
				claims = null;
				casRSAPublicKey = null; // 失败后重新获取公钥
			}
		}
		
		if (claims != null) {
			return claims;
		}
		
		// Exceptions from this fallback propagate; callers catch them and treat the token as
		// having no user.
		return jwtValidateUtil.getClaimsFromToken(token);
	}
	
	/**
	 * Returns null when the claims cannot be read, the subject is missing or the user no longer
	 * exists. The caller then leaves the request unauthenticated.
	 */
	private InfrasUser getInfrasUserFromToken(String token) {
		// 从安全Token获取用户名
		String username;
		try {
			Claims claims = getClaimsFromToken(token);
			username = claims.getSubject();
		} catch (Exception e) {
			username = null;
		}
		if (username != null) {
			// 从安全Token获取用户及主体详情的简单信息
			UserDetails userDetails;
			try {
				userDetails = this.userDetailsService.loadUserByUsername(username);
			} catch (UsernameNotFoundException e) {
				return null; // 用户已不存在，按未认证处理
			}
			// An InfrasUser from the service is returned as is. Token attributes are not merged
			// into it, and its token is not replaced with the request's token.
			if (userDetails instanceof InfrasUser) { // 使用用户服务更新的用户
				return (InfrasUser) userDetails;
			}
			
			// Authorities are copied from the loaded user details; the token's ROLES claim is not
			// used here.
			List<GrantedAuthority> authorities = new ArrayList<GrantedAuthority>(userDetails.getAuthorities());
			// 从安全Token获取用户及主体详情的补充信息
			Map<String, Object> attributes = getAttributesFromToken(token);
			
			InfrasUser user = new InfrasUser(username, //用户名
					token, //Token
					authorities, //权限
					attributes //其他信息
					);
			user.eraseCredentials(); //不保存用户密码
			return user;
		}
		return null;
	}
	
	private String getUsernameFromToken(String token) {
		String username;
		try {
			Claims claims = getClaimsFromToken(token);
			username = claims.getSubject();
		} catch (Exception e) {
			username = null;
		}
		return username;
	}
	
	private List<GrantedAuthority> getAuthoritiesFromToken(String token) {
		List<GrantedAuthority> collAuthorities = new ArrayList<GrantedAuthority>();
		try {
			Claims claims = getClaimsFromToken(token);
			String roles = claims.get("ROLES", String.class);
			for (String role : roles.split(",")) {
				collAuthorities.add(new SimpleGrantedAuthority(role));
			}
		} catch (Exception e) {
			collAuthorities = new ArrayList<GrantedAuthority>();
		}
		return collAuthorities;
	}
	
	/**
	 * Collects claims whose names start with "ATTR_" and strips that 5-character prefix, so
	 * "ATTR_dept" becomes "dept". This reverses the naming used by JWTCasController.generateToken.
	 * Any failure yields an empty map.
	 */
	private Map<String, Object> getAttributesFromToken(String token) {
		Map<String, Object> mapAttributes = new HashMap<String, Object>();
		try {
			Claims claims = getClaimsFromToken(token);
			for (String key : claims.keySet()) {
				if (key.startsWith("ATTR_")) {
					mapAttributes.put(key.substring(5), claims.get(key));
				}
			}
		} catch (Exception e) {
			mapAttributes = new HashMap<String, Object>();
		}
		return mapAttributes;
	}
	
}
